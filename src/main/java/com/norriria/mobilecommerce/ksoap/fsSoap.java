package com.norriria.mobilecommerce.ksoap;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

/**
 *    Клиент веб-сервисов регистрации, проверки регистрации, обратной связи и обновлений.
 */	   
public final class fsSoap {
	
	/**
     * Маршалы, регистрируемые в каждом конверте: base64, даты, float и short.
     */
	private static final Marshal[] _internalMarshals=new Marshal[]{
			new MarshalBase64(),
			new MarshalDate(),
			new MarshalFloat(),
			new MarshalShort()
	};

	/**
	 * One tag for both the timeout message and the XML dumps.
	 */
	private final String LOG_TAG="ksoap2";
	
	/**
     * {@link #getTimeOut()} {@link #setTimeOut(int)}
     */
	private int _timeOut=20000; 
	
	/**
     * @return таймаут транспорта в милисекундах
     */
	public int getTimeOut(){ return _timeOut; }

	/** Значение таймаута транспорта в милисекундах
	 * @param value от 500 до 100 000 (милисекунд). Меньшие значения переводятся к 500, бОльшие - к 100000 
	 * */
	public void setTimeOut(int value){ if(value<500) value=500; else if(value>100000) value=100000; _timeOut=value; }
	

	/**
	 * Собственно адрес вызываемого веб-сервиса 
	 */
	public String Address;
	
	/**
	 * @return {@link SoapSerializationEnvelope}, сконфигурированный согласно настроек сервиса
	 */
	private  SoapSerializationEnvelope newEnvelope(){
		// Each call builds a fresh envelope, so changes to Headers, IsDotNet or Marshals apply
		// from the next call on. The SOAP version is always 1.1.
		SoapSerializationEnvelope e=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		e.dotNet=IsDotNet;
		e.headerOut=Headers;
		// The built-in marshals are registered first and the Marshals array after them.
		// _internalMarshals is never null, so this check never skips the loop.
		if(_internalMarshals!=null)
			for(Marshal i : _internalMarshals)
				i.register(e);
		// Marshals stays null until a caller sets it, so the loop is skipped by default.
		if(Marshals!=null)
			for(Marshal i : Marshals)
				i.register(e);
		return e;
	}

    /**
     * Общий для всего обмена код. Создает транспорт HttpTransportSE с таймаутом {@link #getTimeOut()}, вызывает {@link HttpTransportSE#call(String, org.ksoap2.SoapEnvelope)}, настраивает отладку.
     * @param <T> тип, к которому приводится ответ сервиса
     * @param SoapAction SOAP-действие вызываемого метода
     * @param envelope Предварительно настроенный {@link SoapSerializationEnvelope}
     * @return ответ сервиса
     * @throws Exception в зависимости от возникших проблем
     */
	@SuppressWarnings("unchecked")
	private  <T> T Transport(String SoapAction, SoapSerializationEnvelope envelope) throws Exception{
		// A new transport is made per call, and the timeout is read here. A setTimeOut while a
		// call runs only affects later calls.
		HttpTransportSE transport = new HttpTransportSE(Address,this._timeOut);
		transport.debug=this.Debug;
		try {
			try{
				// A timeout is logged and rethrown unchanged, so callers can still catch
				// SocketTimeoutException by type.
				transport.call(SoapAction, envelope);
			} catch(SocketTimeoutException e){
				Log.d(LOG_TAG, "transport.call: SocketTimeoutException");
				throw e;
			}
			// The cast to T checks nothing at run time. A wrong reply type fails at the caller's
			// cast, for example (Short) in Check.
			return (T) envelope.getResponse();
		} catch (Exception e) {
			throw e;
		} finally{
			// This runs in finally, so the request and response XML are logged even when the call
			// throws. Debug is true by default.
			if(transport.debug){
				if(transport.requestDump!=null) Log.d(LOG_TAG, transport.requestDump);
				if(transport.responseDump!=null) Log.d(LOG_TAG, transport.responseDump);
			}
		}
	}//Transport

	
	/**
	 * Задает заголовки SOAP. По умолчанию - <pre>null</pre>
	 */
	public Element[] Headers;

	/**
	 * Определяет <br>
	 * <pre>envelope.dotNet</pre><br>
	 * см. {@link SoapSerializationEnvelope#dotNet}
	 */
	public boolean IsDotNet=true;
	
	/**
	 * Определяет отладку ({@link #LOG_TAG}):<br>
	 * true - ведет в Log.d(LOG_TAG, ...) XML-пакеты запроса и ответа<br>
	 * false - режим без отладки<br>
	 * по умолчанию true - отладка включена
	 */
	public boolean Debug=true;
	
	/**
	 * Задает массив дополнительных маршалов, регистрируемых в каждом конверте.
	 */
	public Marshal[] Marshals;

	
	/**
	 * Поддержка типа xsd:short
	 */
	@SuppressWarnings("unused")
	private static class MarshalShort implements Marshal {
				
			@Override
			public Object readInstance(XmlPullParser parser, String namespace,
	                String name, PropertyInfo expected)
	                throws IOException, XmlPullParserException {
					// The text is read before the name check, so the parser has already moved past
					// the element even when the exception below is thrown.
					String text = parser.nextText();
					// Only an element named "short" is accepted. Text that is not a number, or
					// outside -32768..32767, throws NumberFormatException.
					if(name.equals("short"))
						return new Short(text);
					throw new RuntimeException("short expected");
			}

			@Override
			public void register(SoapSerializationEnvelope envelope) {
			    // Maps xsd:short to Short for both reading and writing.
			    envelope.addMapping(envelope.xsd, "short", Short.class,this);
			}

			@Override
			public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
				// Writes the value's decimal text, so 42 becomes "42".
				writer.text(instance.toString());
			}
	}
	
	/**
	 * Разбирает даты в формате {@link #formatter} ("yyyy-MM-dd'T'HH:mm:ss"), при неудаче - {@link #formatter_date_only} ("yyyy-MM-dd").
	 * Записывает даты в формате {@link #formatter}.
	 */
	private static class MarshalDate implements Marshal {
			private static Class DATE_CLASS = Date.class;

			/**
			 * The pattern has no zone, so parsing and formatting use the device's default time
			 * zone.
			 */
			private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			
			private final static SimpleDateFormat formatter_date_only = new SimpleDateFormat("yyyy-MM-dd");
			
			@Override
			public Object readInstance(XmlPullParser parser, String namespace,
	                String name, PropertyInfo expected)
	                throws IOException, XmlPullParserException {
				String text = parser.nextText();
				Date date;
				try {
					// The full pattern is tried first. parse reads only a prefix, so trailing text
					// after the seconds, such as fractions or an offset, is ignored.
					date = formatter.parse(text);
				} catch (ParseException e) {
					try {
						// A date with no time part lands here and parses as midnight of that day.
						date = formatter_date_only.parse(text);
					} catch (ParseException e1) {
							// Reached only when both patterns fail. The ParseException is wrapped
							// to fit the declared exceptions.
							throw new XmlPullParserException(e1.getMessage(), parser, e1);
					}
				}
				return date;
			}
	
			@Override
			public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
			    // Always writes the full date-and-time pattern, even for a value that was read as
			    // date only.
			    writer.text(formatter.format((Date) obj));
			}
	
			@Override
			public void register(SoapSerializationEnvelope envelope) {
			    // Maps xsd:dateTime to Date in the envelope's xsd namespace.
			    envelope.addMapping(envelope.xsd, "dateTime", DATE_CLASS, this);
			}
	}

	/**
	 * Вызывает метод веб-сервиса Check
	 */
	public short Check(String key, String imei) throws Exception{
		SoapSerializationEnvelope envelope=newEnvelope();
		CheckParam param= new CheckParam();
		param.key=key; param.imei=imei;
		envelope.setOutputSoapObject(param.GetSoapParams());
		// The reply mapping must be registered before Transport, or the response is not read as
		// the expected type.
		new CheckResponse().register(envelope);
		// A null reply throws NullPointerException on unboxing, and a non-Short reply throws
		// ClassCastException.
		return (Short) Transport(param.GetSoapAction(), envelope);
	};
	
	/**
	 * Вызывает метод веб-сервиса Register
	 */
	public short Register(String key, String imei) throws Exception{
		SoapSerializationEnvelope envelope=newEnvelope();
		RegisterParam param= new RegisterParam();
		param.key=key;
		param.imei=imei;
		envelope.setOutputSoapObject(param.GetSoapParams());
		new RegisterResponse().register(envelope);
		return (Short) Transport(param.GetSoapAction(), envelope);
	};
	
	/**
	 * Вызывает метод веб-сервиса Feedback
	 */
	public boolean Feedback(String name, String messageText) throws Exception{
		SoapSerializationEnvelope envelope=newEnvelope();
		FeedbackParam param= new FeedbackParam();
		param.name=name;
		param.messageText=messageText;
		envelope.setOutputSoapObject(param.GetSoapParams());
		new FeedbackResponse().register(envelope);
		// As in Check: a null or non-Boolean reply throws on the cast or the unboxing.
		return (Boolean) ((Transport(param.GetSoapAction(), envelope))) ;
	};
	
	/**
	 * Вызывает метод веб-сервиса GetUpdate
	 */
	public String GetUpdate(String currentVersion) throws Exception{
			SoapSerializationEnvelope envelope=newEnvelope();
			GetUpdateParam param= new GetUpdateParam();
			param.currentVersion=currentVersion;
			envelope.setOutputSoapObject(param.GetSoapParams());
			new GetUpdateResponse().register(envelope);
			// A null reply is returned as null.
			return (String) (Transport(param.GetSoapAction(), envelope));
	};
	
}//class fsSoap
