// Stand-in for the WeChat OpenSDK (BaseReq) in this project.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
