// Stand-in for the QQ sign-in SDK's IUiListener (com.tencent.tauth), not served by any registry:
// only the members the reward centre's callers use.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
