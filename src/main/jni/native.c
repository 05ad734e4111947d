#include <jni.h>
#include <stdlib.h>

/*
 * Returns text with num words, from word number wordIndex (0-based, words separated by spaces),
 * each replaced by as many '_' as it has characters. Everything else is kept.
 */
JNIEXPORT jstring JNICALL Java_tw_com_ralvotra_utility_Native_hideCertainWords(JNIEnv *env, jclass cls,
        jstring text, jint wordIndex, jint num)
{
    jsize len = (*env)->GetStringLength(env, text);
    const jchar *src = (*env)->GetStringChars(env, text, NULL);
    jchar *out = malloc((len + 1) * sizeof(jchar));
    jint word = -1;
    jsize i;
    jstring result;

    for (i = 0; i < len; i++)
    {
        out[i] = src[i];
        if (src[i] == ' ')
            continue;
        if (i == 0 || src[i - 1] == ' ')
            word++;
        if (word >= wordIndex && word - wordIndex < num)
            out[i] = '_';
    }
    (*env)->ReleaseStringChars(env, text, src);
    result = (*env)->NewString(env, out, len);
    free(out);
    return result;
}
