package d.j.a.a.b;

/**
 * Stand-in for the WeChat SDK's base request (one the WeChat app sends to the app).
 */
public abstract class a_2 {
}
