/*
 * A background loop that spins a StatusButton's loading arc. While the button's state is 1, it
 * advances angle by 10 degrees every 20 ms and requests a redraw.
 */
package com.kj2100.xhkjkt.view;

/*
* 创建一个线程不断的实现刷新界面的功能
*
* */
class LoadingThread extends Thread {
    final StatusButton button;

    LoadingThread(StatusButton button) {
        this.button = button;
    }

    //在此线程中刷新界面
    @Override
    public void run() {
        while (button.state == 1) {
            button.angle = button.angle + 10;
            // angle steps 0, 10, …, 350 and then wraps to 0. That is one full turn every 36 steps,
            // about 0.72 s.
            if (button.angle == 360) {
                button.angle = 0;
            }
            button.postInvalidate();//使用postInvalidate()可以直接在线程中更新界面
            try {
                Thread.sleep(20);//每20ms刷新一次
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
