/*
 * Stand-in for the TPC7030 data terminal's vendor library; it does NOT talk to the real device.
 *
 * The terminal's memory is simulated by the file named in the environment variable
 * TPC7030_MEMORIA. obtenerArchivo copies that file, byte for byte, to the given path.
 *
 * Return codes:
 *   0     the file was copied
 *   1104  no terminal in download mode (TPC7030_MEMORIA unset or its file cannot be opened)
 *   1105  the destination file cannot be written
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define TPC7030_OK 0
#define TPC7030_SIN_TERMINAL 1104
#define TPC7030_ERROR_ESCRITURA 1105

JNIEXPORT jint JNICALL Java_jalralio_seajuste_util_TPC7030_obtenerArchivo(JNIEnv *env, jclass clase, jstring ruta)
{
    const char *memoria = getenv("TPC7030_MEMORIA");
    if (memoria == NULL) {
        return TPC7030_SIN_TERMINAL;
    }
    FILE *origen = fopen(memoria, "rb");
    if (origen == NULL) {
        return TPC7030_SIN_TERMINAL;
    }
    if (ruta == NULL) {
        fclose(origen);
        return TPC7030_ERROR_ESCRITURA;
    }
    const char *destinoRuta = (*env)->GetStringUTFChars(env, ruta, NULL);
    if (destinoRuta == NULL) {
        fclose(origen);
        return TPC7030_ERROR_ESCRITURA;
    }
    FILE *destino = fopen(destinoRuta, "wb");
    (*env)->ReleaseStringUTFChars(env, ruta, destinoRuta);
    if (destino == NULL) {
        fclose(origen);
        return TPC7030_ERROR_ESCRITURA;
    }

    jint resultado = TPC7030_OK;
    char bufer[8192];
    size_t leidos;
    while ((leidos = fread(bufer, 1, sizeof bufer, origen)) > 0) {
        if (fwrite(bufer, 1, leidos, destino) != leidos) {
            resultado = TPC7030_ERROR_ESCRITURA;
            break;
        }
    }
    if (resultado == TPC7030_OK && ferror(origen)) {
        resultado = TPC7030_SIN_TERMINAL;
    }
    fclose(origen);
    if (fclose(destino) != 0) {
        resultado = TPC7030_ERROR_ESCRITURA;
    }
    return resultado;
}
