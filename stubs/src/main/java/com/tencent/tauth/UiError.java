// Stand-in for the QQ connect SDK's error of a sign-in or API call.
package com.tencent.tauth;

public class UiError {
}
