/*
 * Abstract base for services. In onCreate it sets TAG to the concrete subclass's simple name, logs
 * creation, and then calls initOnCreate for subclass setup.
 */
package com.wellevia.morethan.services;

import android.app.Service;
import android.os.Binder;

import com.wellevia.morethan.tools.LogTool;

public abstract class BaseService extends Service {

    protected String TAG;

    public class ServiceBinder extends Binder {
        private BaseService service;
        protected ServiceBinder(BaseService service){
            this.service = service;
        }
        public BaseService getService(){
            return this.service;
        }
    }

    @Override
    public void onCreate() {
        // TAG stays null until onCreate runs, so constructors and field initializers cannot use
        // it.
        TAG = this.getClass().getSimpleName();
        super.onCreate();
        LogTool.LogE(TAG, "onCreate--->");
        // initOnCreate runs after super.onCreate and after TAG is set.
        initOnCreate();
    }

    protected abstract void initOnCreate();

}
