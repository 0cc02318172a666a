// Stand-in for com.alibaba.sdk.android.oss.OSS (Aliyun OSS client, not served): SubmitActivity only
// declares an unused field of this type.
package com.alibaba.sdk.android.oss;

/**
 * This stub declares no methods, unlike the Aliyun OSS SDK's OSS interface, which declares the
 * client's request methods.
 */
public interface OSS {
}
