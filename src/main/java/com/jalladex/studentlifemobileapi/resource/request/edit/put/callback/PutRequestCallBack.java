package com.jalladex.studentlifemobileapi.resource.request.edit.put.callback;

import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/** Callback of a PUT (update) request; usable as is to wait for the result with waitAndGetResult. */
public class PutRequestCallBack<T> extends AbstractRequestCallBack<T> {
}
