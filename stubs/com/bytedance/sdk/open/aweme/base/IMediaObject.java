// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.base.IMediaObject: a video or image set.
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
