/*
 * Stand-in for GSYVideoPlayer's VideoAllCallBack (obfuscated name), with the 22 methods the app
 * implements. Each gets the URL and extra objects. The stand-in video view reports g (play error)
 * and l (prepared); with no renderer it has no source for the other events.
 */
package com.shuyu.gsyvideoplayer.g;

public interface h {
    void a(String url, Object... objects);

    void b(String url, Object... objects);

    void c(String url, Object... objects);

    /** Auto complete: the video played to its end. */
    void d(String url, Object... objects);

    void e(String url, Object... objects);

    void f(String url, Object... objects);

    /** Play error. */
    void g(String url, Object... objects);

    void h(String url, Object... objects);

    void i(String url, Object... objects);

    void j(String url, Object... objects);

    void k(String url, Object... objects);

    /** Prepared: the source is ready and playing starts. */
    void l(String url, Object... objects);

    void m(String url, Object... objects);

    void n(String url, Object... objects);

    void o(String url, Object... objects);

    void p(String url, Object... objects);

    void q(String url, Object... objects);

    void r(String url, Object... objects);

    void s(String url, Object... objects);

    void t(String url, Object... objects);

    void u(String url, Object... objects);

    void v(String url, Object... objects);
}
