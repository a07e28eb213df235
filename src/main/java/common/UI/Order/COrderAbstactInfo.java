/*
 * Base for order info that holds an event code and a price. Every setPrice overload hands its
 * value to the shared COrderNumber, and getPrice returns that object's string form.
 */
package common.UI.Order;

import common.Data.BaseInfo;

public abstract class COrderAbstactInfo extends BaseInfo
{
    public String mEventCode = "";

    protected COrderNumber mPrice = new COrderNumber();

    public COrderAbstactInfo()
    {

    }

    public String getPrice()
    {
        return this.mPrice.getValue();
    }

    public void setPrice(int price)
    {
        this.mPrice.setValue(price);
    }

    public void setPrice(long price)
    {
        this.mPrice.setValue(price);
    }

    public void setPrice(String price)
    {
        this.mPrice.setValue(price);
    }
}
