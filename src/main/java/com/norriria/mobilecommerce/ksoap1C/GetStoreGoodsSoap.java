/*
 * Client for a SOAP service built on ksoap2. Each public operation builds a fresh envelope with
 * newEnvelope, sets its request object from a matching Param class, registers the matching
 * Response class so the reply comes back as typed objects, and hands both to Transport. Transport
 * sends the call with HTTP Basic credentials read from shared preferences. It returns the
 * envelope's response cast to the caller's type and logs the raw request and reply when debugging
 * is on. Address, Headers, Marshals, IsDotNet, Debug and the timeout are read on every call, so a
 * change applies to the next request.
 */
package com.norriria.mobilecommerce.ksoap1C;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norriria.mobilecommerce.db.DBHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class GetStoreGoodsSoap
{
	/**
	 * Built-in marshals registered into every envelope before any caller-supplied ones: base64
	 * binary, dates through MarshalDate, floats, and shorts through MarshalShort.
	 */
	private static final Marshal[] _internalMarshals = new Marshal[] { new MarshalBase64(), new MarshalDate(), new MarshalFloat(), new MarshalShort() };

	/**
	 * Endpoint URL handed to HttpTransportSE on each call.
	 */
	public String Address;
	/**
	 * Optional extra marshals, registered after the built-in ones in every new envelope; null
	 * means none.
	 */
	public Marshal[] Marshals;
	/**
	 * SOAP header elements attached as envelope.headerOut to every request; may stay null.
	 */
	public Element[] Headers;
	public boolean IsDotNet = true;
	/**
	 * When true, the transport keeps raw request and response dumps, and Transport writes them to
	 * the log after each call.
	 */
	public boolean Debug = true;

    private final String LOG_TAG = "ksoap2";
	/**
	 * Timeout in milliseconds given to HttpTransportSE; setTimeOut keeps it within 500 to 100000.
	 */
	private int _timeOut = 20000;
	public int getTimeOut() { return _timeOut; }
	/**
	 * Clamps instead of rejecting: setTimeOut(100) stores 500 and setTimeOut(250000) stores
	 * 100000, while 30000 is kept as given.
	 */
	public void setTimeOut(int value) {
        if (value < 500) value = 500;
        else if (value > 100000) value = 100000;
		this._timeOut = value;
    }
    /**
     * Creates a new SOAP 1.1 envelope per request, so mappings registered by one operation never
     * carry over into another call.
     */
    private SoapSerializationEnvelope newEnvelope()
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.dotNet = IsDotNet;
		envelope.headerOut = Headers;

		if (_internalMarshals != null)
			for (Marshal m : _internalMarshals)
				m.register(envelope);

		// Caller marshals are registered only after all built-in ones.
		if (Marshals != null)
			for (Marshal m : Marshals)
				m.register(envelope);

		return envelope;
	}
	/**
	 * Sends one request and returns its response. T is erased, so a reply of the wrong type is
	 * caught only by the cast in the calling public method, as a ClassCastException.
	 */
	private <T> T Transport(String SoapAction, SoapSerializationEnvelope envelope) throws Exception
	{        
        // A new transport per call picks up the current Address and timeout.
        HttpTransportSE transport = new HttpTransportSE(this.Address, this._timeOut);
		transport.debug = this.Debug;
		try
		{
            try
            {
                ArrayList<HeaderProperty> httpHeaders = new ArrayList<HeaderProperty>();
                // Credentials come from the MCver preferences under wsLogin and wsPass, and each
                // falls back to a dash when absent. DBHelper.ctx must already be set, or this line
                // throws NullPointerException.
                SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);
                // Builds the Basic scheme value: login and password joined by a colon, then
                // base64-encoded from bytes in the platform default charset.
                String hp =    "Basic " + Base64.encode((new StringBuilder(String.valueOf(pref.getString("wsLogin", "-")))).append(":").append(pref.getString("wsPass", "-")).toString().getBytes());

                httpHeaders.add((new HeaderProperty("Authorization", hp)));
                // The Authorization header is sent with this one call only.
                transport.call(SoapAction, envelope ,httpHeaders);
            } catch (SocketTimeoutException e)
            {
                Log.d(LOG_TAG, "transport.call: SocketTimeoutException");
                throw e;
            }

            // With the response mapping registered beforehand, the reply body is already the typed
            // object. A SOAP fault surfaces here as a thrown SoapFault.
            Object result = envelope.getResponse();
			// An empty reply yields null, so any public operation can return null.
			if (result == null) return null;

			return (T) result;
		}
        catch (Exception ex)
        {
            throw ex;
        }
        finally {
		    // Runs on both success and failure, so a failed call still leaves its dumps in the
		    // log. A missing dump is logged as the text null.
		    if (transport.debug)
		    {
                Log.d(LOG_TAG, String.valueOf(transport.requestDump));
                Log.d(LOG_TAG, String.valueOf(transport.responseDump));
		    }
        }
	}

	/**
	 * Every operation follows this order: the request object is set, the response class is
	 * registered, then Transport runs. Without the register call the reply could not be mapped to
	 * ListStores, and the cast below would fail.
	 */
	public ListStores GetStores() throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetStoresParam param = new GetStoresParam();
		envelope.setOutputSoapObject(param.GetSoapParams());
		new GetStoresResponse().register(envelope);
		return (ListStores) this.Transport(param.GetSoapAction(), envelope);
	}
	/**
	 * Store is copied into the request. The other per-store getters below work the same way with
	 * their own Param and Response classes.
	 */
	public ListGoods GetGoods(String Store) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetGoodsParam param = new GetGoodsParam();
		param.Store = Store;
		envelope.setOutputSoapObject(param.GetSoapParams());
		new GetGoodsResponse().register(envelope);
		return (ListGoods) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListOfSerials GetSerials(String Store) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetSerialsParam param = new GetSerialsParam();
		param.Store = Store;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new GetSerialsResponse().register(envelope);

		return (ListOfSerials) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListRemains GetRemains(String Store) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetRemainsParam param = new GetRemainsParam();
		param.Store = Store;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new GetRemainsResponse().register(envelope);

		return (ListRemains) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListIncoming GetIncoming(String Store) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetIncomingParam param = new GetIncomingParam();
		param.Store = Store;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new GetIncomingResponse().register(envelope);

		return (ListIncoming) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListAmountOfGoods GetAmountOfGoods(String Store) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetAmountOfGoodsParam param = new GetAmountOfGoodsParam();
		param.Store = Store;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new GetAmountOfGoodsResponse().register(envelope);

		return (ListAmountOfGoods) this.Transport(param.GetSoapAction(), envelope);
	}
	/**
	 * Uploads a goods list; the reply is a separate ListOfPutGoods type, not the list that was
	 * sent.
	 */
	public ListOfPutGoods PutGoods(ListGoods ListGoods) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutGoodsParam param = new PutGoodsParam();
		param.ListGoods = ListGoods;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new PutGoodsResponse().register(envelope);

		return (ListOfPutGoods) this.Transport(param.GetSoapAction(), envelope);
	}
    public ListOfPutStores PutStores(ListStores ListStores) throws Exception
    {
            SoapSerializationEnvelope envelope = this.newEnvelope();
            PutStoresParam param = new PutStoresParam();
            param.ListStores = ListStores;

            envelope.setOutputSoapObject(param.GetSoapParams());

            new PutStoresResponse().register(envelope);

            return (ListOfPutStores) this.Transport(param.GetSoapAction(), envelope);
    }
	public ListIncomingFlag PutIncoming(ListOfPutIncomingDocuments Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutIncomingParam param = new PutIncomingParam();
		param.ListOfPutIncomingDocuments = Document;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new PutIncomingResponse().register(envelope);

		return (ListIncomingFlag) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListInventoryFlag PutInventory(ListOfPutInventoryDocuments Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutInventoryParam param = new PutInventoryParam();
		param.ListOfPutInventoryDocuments = Document;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new PutInventoryResponse().register(envelope);

		return (ListInventoryFlag) this.Transport(param.GetSoapAction(), envelope);
	}
	/**
	 * Sends orders for checking and expects the same document type back, unlike PutOrder, which
	 * returns a flag list.
	 */
	public ListOfPutOrderDocuments PutOrderForCheck(ListOfPutOrderDocuments Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutOrderForCheckParam param = new PutOrderForCheckParam();
        param.ListOfPutOrderDocuments = Document;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new PutOrderForCheckResponse().register(envelope);

		return (ListOfPutOrderDocuments) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListOrderFlag PutOrder(ListOfPutOrderDocuments Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutOrderParam param = new PutOrderParam();
        param.ListOfPutOrderDocuments = Document;

		envelope.setOutputSoapObject(param.GetSoapParams());

		new PutOrderResponse().register(envelope);

		return (ListOrderFlag) this.Transport(param.GetSoapAction(), envelope);
	}

	/**
	 * PutCashInList and PutCashOutList take the same ListOfCash and return the same ListCashFlag;
	 * only the Param and Response classes, and so the SOAP action, differ.
	 */
	public ListCashFlag PutCashInList(ListOfCash Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutCashInListParam param = new PutCashInListParam();
        param.ListOfCash = Document;

		envelope.setOutputSoapObject(param.GetSoapParams());
		new PutCashInListResponse().register(envelope);
		return (ListCashFlag) this.Transport(param.GetSoapAction(), envelope);
	}

	public ListCashFlag PutCashOutList(ListOfCash Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutCashOutListParam param = new PutCashOutListParam();
        param.ListOfCash = Document;

		envelope.setOutputSoapObject(param.GetSoapParams());
		new PutCashOutListResponse().register(envelope);
		return (ListCashFlag) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListOfConstants GetConst() throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetConstParam param = new GetConstParam();
		envelope.setOutputSoapObject(param.GetSoapParams());
		new GetConstResponse().register(envelope);
		return (ListOfConstants) this.Transport(param.GetSoapAction(), envelope);
	}
	/**
	 * Sets two identifiers on the request and reads back a single RowCashOrg rather than a list.
	 */
	public RowCashOrg SetConst(String Id1cCashBox, String Id1cOrg) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		SetConstParam param = new SetConstParam();
		param.Id1cCashBox = Id1cCashBox;
		param.Id1cOrg = Id1cOrg;
		envelope.setOutputSoapObject(param.GetSoapParams());
		new SetConstResponse().register(envelope);
		return (RowCashOrg) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListSellingFlag PutSellingList(ListOfSelling Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutSellingListParam param = new PutSellingListParam();
        param.ListOfSelling = Document;
		envelope.setOutputSoapObject(param.GetSoapParams());
		new PutSellingListResponse().register(envelope);
		return (ListSellingFlag) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListOfKontragents GetKontragents() throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		GetKontragentsParam param = new GetKontragentsParam();
		envelope.setOutputSoapObject(param.GetSoapParams());
		new GetKontragentsResponse().register(envelope);
		return (ListOfKontragents) this.Transport(param.GetSoapAction(), envelope);
	}
	/**
	 * Returns the same ListOfKontragents type that GetKontragents returns.
	 */
	public ListOfKontragents PutKontragents(ListKontragents Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutKontragentsParam param = new PutKontragentsParam();
		param.ListKontragents = Document;
		envelope.setOutputSoapObject(param.GetSoapParams());
		new PutKontragentsResponse().register(envelope);
		return (ListOfKontragents) this.Transport(param.GetSoapAction(), envelope);
	}
	public ListOfCashiers PutCashiers(ListCashiers Document) throws Exception
	{
		SoapSerializationEnvelope envelope = this.newEnvelope();
		PutCashiersParam param = new PutCashiersParam();
		param.ListCashiers = Document;
		envelope.setOutputSoapObject(param.GetSoapParams());
		new PutCashiersResponse().register(envelope);
		return (ListOfCashiers) this.Transport(param.GetSoapAction(), envelope);
	}
    /**
     * Takes no arguments, like GetStores and GetConst, so no fields are set on its Param.
     */
    public ListOfCharacteristics GetCharacteristics() throws Exception
    {
            SoapSerializationEnvelope envelope = this.newEnvelope();
            GetCharacteristicsParam param = new GetCharacteristicsParam();
            envelope.setOutputSoapObject(param.GetSoapParams());
            new GetCharacteristicsResponse().register(envelope);
            return (ListOfCharacteristics) this.Transport(param.GetSoapAction(), envelope);
    }

	/**
	 * Maps xsd dateTime to java.util.Date for every envelope.
	 */
	private static class MarshalDate implements Marshal
	{
		private static Class DATE_CLASS = Date.class;
		/**
		 * Neither pattern has a zone part, so values are read and written in the device's default
		 * time zone.
		 */
		private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		private static final SimpleDateFormat formatter_date_only = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException
		{
			// nextText consumes the element's text and leaves the parser on the end tag.
			String instance = parser.nextText();

			// The full date-time form is tried first. A date-only value fails it and falls through
			// to the second pattern. Only when both fail is an XmlPullParserException thrown, with
			// the parse error as its cause.
			try { return formatter.parse(instance); }
			catch (ParseException ignored) { }

			try { return formatter_date_only.parse(instance); }
			catch (ParseException e) { throw new XmlPullParserException(e.getMessage(), parser, e); }
		}

		@Override
		public void writeInstance(XmlSerializer writer, Object instance) throws IOException
		{
			// Writing always uses the full date-time pattern, so a value read in the date-only
			// form is written back with a midnight time.
			writer.text(formatter.format((Date) instance));
		}

		@Override
		public void register(SoapSerializationEnvelope envelope)
		{
			envelope.addMapping(envelope.xsd, "dateTime", DATE_CLASS, this);
		}
	}
	/**
	 * Maps xsd short to java.lang.Short for every envelope.
	 */
	private static class MarshalShort implements Marshal
	{
		@Override
		public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo propertyInfo) throws IOException, XmlPullParserException
		{
			String instance = parser.nextText();

			// Only an element literally named short is accepted; any other name throws a
			// RuntimeException.
			if (name.equals("short")) {
				// Throws NumberFormatException for non-numeric text or for values outside -32768
				// to 32767, such as 40000.
				Short shortObject = new Short(instance);;
				return shortObject;
			}
			else {
				throw new RuntimeException("short expected");
			}
		}

		@Override
		public void writeInstance(XmlSerializer writer, Object instance) throws IOException
		{
			// Writes the decimal text of the value.
			writer.text(instance.toString());
		}

		@Override
		public void register(SoapSerializationEnvelope envelope)
		{
			envelope.addMapping(envelope.xsd, "short", Short.class, this);
		}
	}
}
