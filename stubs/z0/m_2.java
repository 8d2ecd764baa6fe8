// Stand-in for the media library's media chunk iterator (a type only).
package z0;

public interface m_2 {}
