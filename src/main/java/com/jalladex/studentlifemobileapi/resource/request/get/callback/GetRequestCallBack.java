package com.jalladex.studentlifemobileapi.resource.request.get.callback;

import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/** Callback of a GET request; usable as is to wait for the result with waitAndGetResult. */
public class GetRequestCallBack<T> extends AbstractRequestCallBack<T> {
}
