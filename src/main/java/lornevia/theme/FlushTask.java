/*
 * Runs on the main thread and moves the batch upload onto the logger's background executor.
 */
package lornevia.theme;

final  class FlushTask implements Runnable{
    @Override
    public void run(){
        EventLogger.executor.submit(EventLogger.sendBatchTask);
    }
};
