// Stand-in for the WeChat open SDK's IWXAPI: only the type is used (a field).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
