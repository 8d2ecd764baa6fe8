// Stand-in for the media library's transfer listener (a type only).
package c1;

public interface f_2 {}
