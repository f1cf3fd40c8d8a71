// Stand-in for the ad SDK's AdRequest: no ad service is rebuilt here.
package com.google.ads;

public class AdRequest
{
}
