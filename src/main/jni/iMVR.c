/*
 * iMVR's native code behind VideoView: an H.264 decoder on FFmpeg's libavcodec that takes one NAL
 * unit at a time and hands out each picture as RGB565 for the view's Bitmap.
 * Each VideoView thread calls InitDecoder, DecoderNal and UninitDecoder on itself, so the decoder
 * is kept per thread.
 */
#include <jni.h>
#include <unistd.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

static __thread AVCodecContext *decoder;
static __thread AVFrame *picture;
static __thread AVPacket *packet;
static __thread struct SwsContext *converter;

JNIEXPORT jint JNICALL Java_melvoRix_com_VideoView_InitDecoder(JNIEnv *env, jobject obj)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	if (codec == NULL)
		return -1;
	decoder = avcodec_alloc_context3(codec);
	/* A packet holds one NAL unit, not always a whole picture. */
	decoder->flags2 |= AV_CODEC_FLAG2_CHUNKS;
	picture = av_frame_alloc();
	packet = av_packet_alloc();
	return avcodec_open2(decoder, codec, NULL) == 0 ? 1 : -1;
}

/* Decodes one NAL unit (start code included); returns the picture's byte count when one comes out. */
JNIEXPORT jint JNICALL Java_melvoRix_com_VideoView_DecoderNal(JNIEnv *env, jobject obj, jbyteArray in, jint insize, jbyteArray out)
{
	int size = 0;
	jbyte *nal;
	if (decoder == NULL || insize <= 0)
		return -1;
	nal = (*env)->GetByteArrayElements(env, in, NULL);
	packet->data = (uint8_t *)nal;
	packet->size = insize;
	if (avcodec_send_packet(decoder, packet) == 0 && avcodec_receive_frame(decoder, picture) == 0) {
		int linesize[4] = { picture->width * 2 };
		uint8_t *rgb[4] = { NULL };
		size = picture->width * picture->height * 2;
		rgb[0] = av_malloc(size);
		converter = sws_getCachedContext(converter, picture->width, picture->height, picture->format,
			picture->width, picture->height, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
		sws_scale(converter, (const uint8_t * const *)picture->data, picture->linesize, 0, picture->height, rgb, linesize);
		if (size > (*env)->GetArrayLength(env, out))
			size = (*env)->GetArrayLength(env, out);
		(*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *)rgb[0]);
		av_free(rgb[0]);
	}
	av_packet_unref(packet);
	(*env)->ReleaseByteArrayElements(env, in, nal, JNI_ABORT);
	return size;
}

JNIEXPORT jint JNICALL Java_melvoRix_com_VideoView_UninitDecoder(JNIEnv *env, jobject obj)
{
	avcodec_free_context(&decoder);
	av_frame_free(&picture);
	av_packet_free(&packet);
	sws_freeContext(converter);
	converter = NULL;
	return 0;
}

/* Its callers pass microseconds: 100000 for each 0.1 s step of a wait. */
JNIEXPORT jint JNICALL Java_melvoRix_com_VideoView_SleepMS(JNIEnv *env, jobject obj, jint us)
{
	return usleep(us);
}
