package com.zalnera.ui.fragment.order;

import com.zalnera.model.OrderingData;
import com.zalnera.ui.fragment.BaseFragment;

/**
 * Base of the order screens; the wizard screens keep the choices made so far in mOrderingData.
 */
public class OrderBaseFragment extends BaseFragment {
    /**
     * Created with the fragment, so getOrderingData returns an object unless the field is
     * reassigned.
     */
    protected OrderingData mOrderingData = new OrderingData();

    /**
     * Empty in this class, so calling it here changes neither mOrderingData nor the page.
     */
    public void setOrderingData(String key, Object value, boolean bMovePage) {
    }

    public OrderingData getOrderingData() {
        return mOrderingData;
    }
}
