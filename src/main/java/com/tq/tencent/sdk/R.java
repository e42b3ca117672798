package com.tq.tencent.sdk;

public final class R {
}
