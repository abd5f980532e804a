package com.jalladex.studentlifemobileapi.resource.request.edit.post.callback;

import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/** Callback of a POST (create) request; usable as is to wait for the result with waitAndGetResult. */
public class PostRequestCallBack<T> extends AbstractRequestCallBack<T> {
}
