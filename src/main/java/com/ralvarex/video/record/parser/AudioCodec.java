package com.ralvarex.video.record.parser;

/** 音频编码任务的句柄（UiAndEngineCenter 只把它当作“是否已在编码”的标记） */
public class AudioCodec {
}
