// Stand-in for the media library's track group (a type only).
package b0;

public final class w0_2 {}
