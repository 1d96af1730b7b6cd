package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;

/**
 * A screen with a view model: Y is made from the class's type argument in initView, and
 * observeViewModel binds it to the views once initView has run.
 */
public abstract class ToastViewModelActivity<VM extends ViewModel> extends BaseActivity {

    /** the view model */
    public VM Y;

    @Override
    @SuppressWarnings("unchecked")
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Class<VM> type = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Y = new ViewModelProvider(this).get(type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Y != null) {
            observeViewModel();
        }
    }

    public void observeViewModel() {
    }
}
