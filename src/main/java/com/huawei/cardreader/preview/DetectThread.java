package com.huawei.cardreader.preview;

public class DetectThread extends Thread {

    public interface Callback {
    }
    
    /**
     * @param data 图像数据
     * @param width 图像宽度
     * @param height 图像高度
     */
    public void addDetect(byte[] data, int width, int height) {
    }
    
    /**
     * The dispatcher calls this before join() when destroying.
     */
    public void stopRun() {
        
    }

}
