package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;

/**
 * A screen with a view model: viewModel is made from the class's type argument in initView, and
 * observeViewModel binds it to the views once initView has run.
 */
public abstract class ToastViewModelActivity<VM extends ViewModel> extends BaseActivity {

    public VM viewModel;

    @Override
    @SuppressWarnings("unchecked")
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Class<VM> type = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        viewModel = new ViewModelProvider(this).get(type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewModel != null) {
            observeViewModel();
        }
    }

    public void observeViewModel() {
    }
}
