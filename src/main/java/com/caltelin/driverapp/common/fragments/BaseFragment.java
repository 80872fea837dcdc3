/*
 * Gives fragments the ApplicationClass; requireActivity throws IllegalStateException unless the
 * fragment is attached.
 */
package com.caltelin.driverapp.common.fragments;

import androidx.fragment.app.Fragment;

import com.caltelin.ApplicationClass;

public class BaseFragment extends Fragment {

    public ApplicationClass getApplicationInstance() {
        return (ApplicationClass) requireActivity().getApplication();
    }
}
