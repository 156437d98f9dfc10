/*
 * Base for work that produces a string off the caller's thread: reload and updateContent queue a
 * PriorityRunnable on TaskExecutor that calls the subclass's loadContent and passes its result to
 * onLoaded.
 */
package com.valvira.panqq;

public abstract class BackgroundTask
{
    public String content = "";

    protected abstract String loadContent();

    protected abstract void onLoaded(String content);

    protected void onLoadFailed(String reason){}

    public void reload(){
        loadAsync();
    }

    public void updateContent(String content){
        this.content = content;
        loadAsync();
    }

    protected void loadAsync()
    {
        TaskExecutor.execute(new PriorityRunnable(null, new Runnable() {
            @Override
            public void run() {
                String result = loadContent();
                onLoaded(result);
            }
        }));
    }
}
