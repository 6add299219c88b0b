/*
 * Holds a record made of an id, a tag code and a JSON string. It converts that string to and from
 * a ValuationDTO through the shared Gson instance.
 */
package com.fenvilix.core.multidevice.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.ValuationDTO;

import java.io.Serializable;

public class Valuation implements Serializable
{
    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("tagCode")
    @Expose
    public String tagCode;

    @SerializedName("data")
    @Expose
    public String data;

    ValuationDTO _data;

    public ValuationDTO getData()
    {
        // The JSON is parsed on the first call and cached, so later direct writes to data are not
        // reread here.
        if (_data == null)
        {
           _data = GsonProvider.getGson().fromJson(data, ValuationDTO.class);
        }

        return _data;
    }

    public void setData(ValuationDTO valuation)
    {
        // Sets both the cached object and its JSON form, so the two stay in step.
        _data = valuation;
        data = GsonProvider.getGson().toJson(_data);
    }
}
