// Stand-in for a shrunk outside helper whose real name can't be told; DownloadManager only
// creates it.
package com.b.a.a;

public class a_2 {
}
