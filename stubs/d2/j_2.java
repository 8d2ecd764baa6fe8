// Stand-in for the media library's allocator (a type only).
package d2;

public final class j_2 {}
