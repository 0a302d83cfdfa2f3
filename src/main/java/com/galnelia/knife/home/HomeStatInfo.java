/*
 * Holds the six home-screen counts that HomeStateThread fills and HomeFragment renders.
 */
package com.galnelia.knife.home;

public class HomeStatInfo
{
    public int saleUpload = 0;
    public int saleUnUpload = 0;
    public int saleTotal = 0;

    public int knifeUpload = 0;
    public int knifeUnUpload = 0;
    public int knifeTotal = 0;
}
