/*
 * A plain mutable slot for one Glide Request; it is null until setRequest is called.
 */
package com.mivorio.dev518376.app500149;

import com.bumptech.glide.request.Request;

/** Keeps a Glide request for a target that does not keep its own. */
public class RequestHolder {
    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
