package d.e;

/** Stand-in for the Facebook SDK's FacebookCallback (obfuscated name). */
public interface g_2<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(i error);
}
