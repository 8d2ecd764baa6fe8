// Stand-in for the media library's extractor list (a type only).
package e0;

public final class h0_2 {}
