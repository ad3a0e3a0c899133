package com.zenvilor.micro.service;

public interface ResultCallback {
    void onResult(Object result, Object ctx);
}
