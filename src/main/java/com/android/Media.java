/*
 * Package-private holder pairing a timestamp and an integer type with raw bytes.
 */
package com.android;

class Media
{
    long   timestamp;
    int    type;
    byte[] data;

}
