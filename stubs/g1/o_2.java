// Stand-in for the media library's timeline (a type only).
package g1;

public final class o_2 {}
