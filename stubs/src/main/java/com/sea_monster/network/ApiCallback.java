// Stand-in for the sea_monster HTTP library used by the RongCloud kit: the callback of a request.
package com.sea_monster.network;

import com.sea_monster.exception.BaseException;

public interface ApiCallback {
    void onFailure(AbstractHttpRequest request, BaseException e);

    void onComplete(AbstractHttpRequest request, Object result);
}
