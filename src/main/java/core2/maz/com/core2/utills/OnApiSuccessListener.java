package core2.maz.com.core2.utills;

/**
 * Result of an app API call that carries no data.
 */
public interface OnApiSuccessListener {
    void onSuccess();

    void onError();
}
