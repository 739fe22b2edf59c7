/*
 * Describes the GetStores request: an empty SoapObject in the service namespace, plus the SOAP
 * action derived from the operation name.
 */
package com.norriria.mobilecommerce.ksoap1C;

import org.ksoap2.serialization.SoapObject;

public class GetStoresParam extends BaseSoapParam
{
    private static final String METHOD_NAME = "GetStores";

    /*
        Задание: получить склады
    */

    public SoapObject GetSoapParams()
    {
        SoapObject or = new SoapObject("http://www.sample-package.org", "GetStores");

        return or;

    }

    public String GetSoapAction()
    {
        return makeSoapAction(METHOD_NAME);
    }
}
