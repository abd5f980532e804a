/*
 * Adds a success flag to the usual request callback for DELETE requests.
 */
package com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a DELETE request. Besides the usual hooks, requestResult(boolean) tells whether the
 * server answered with a 2xx status.
 */
public class DeleteRequestCallBack<T> extends AbstractRequestCallBack<T> {

	@Override
	protected void requestResult(@NonNull SLMAPIRequestResult<T> result) {
		// The usual hooks run first, then the boolean one; a missing raw response, as when no
		// answer arrived, counts as failure.
		super.requestResult(result);
		requestResult(result.rawHttpResponse != null && result.rawHttpResponse.isSuccess());
	}

	protected void requestResult(boolean success) {
	}
}
