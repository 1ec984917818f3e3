package d.j.a.a.f;

/**
 * Stand-in for the WeChat SDK's event handler: a(request from WeChat), b(answer from WeChat).
 */
public interface c_2 {
    void a(d.j.a.a.b.a_2 req);

    void b(d.j.a.a.b.b_2 resp);
}
