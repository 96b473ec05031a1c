// Stand-in for Purchase of Google's TrivialDrive sample (see IabHelper): no purchase goes through here.
package com.example.android.trivialdrivesample.util;

public class Purchase {
}
