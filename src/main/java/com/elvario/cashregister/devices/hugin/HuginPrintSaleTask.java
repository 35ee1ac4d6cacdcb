/*
 * Prints one sale on the connected Hugin device from a background task. doInBackground first turns
 * the Sepet lines and Odeme payments into HuginItem and PaymentInfo objects, then opens a receipt,
 * sends the items as a JSON HuginDocument, takes card and check payments one by one and closes the
 * receipt. It checks the device status between stages. Each device reply is a pipe-separated
 * string parsed by CPResponse, and the result, null on success or an error message, goes to the
 * sale listener in onPostExecute.
 */
package com.elvario.cashregister.devices.hugin;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvario.cashregister.CashRegisterSale;
import com.elvario.models.Belge;
import com.elvario.models.KdvDepartman;
import com.elvario.models.Odeme;
import com.elvario.models.Sepet;
import com.elvario.utils.ListUtils;
import com.elvario.utils.Tools;

import gmp3.droid.printer.Adjustment;
import gmp3.droid.printer.AdjustmentType;
import gmp3.droid.printer.EndOfReceipt;
import gmp3.droid.printer.HuginDocument;
import gmp3.droid.printer.HuginItem;
import gmp3.droid.printer.HuginPrinter;
import gmp3.droid.printer.PaymentInfo;
import gmp3.droid.printer.PaymentType;
import gmp3.droid.printer.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HuginPrintSaleTask extends HuginBase<String>
{
	private static final String TAG = HuginPrintSaleTask.class.getSimpleName();
	/**
	 * Holds the last parsed device reply; most device steps store their reply here, and the error
	 * paths read its errorCode.
	 */
	private CPResponse mResponse;

	public HuginPrintSaleTask( Context context)
	{
		super( context);

		// Replaces the printer created by the base constructor with the shared instance
		// HuginConnectTask published, so the sale uses the connected device.
		mHuginPrinter = HuginPrinter.getInstance();
	}

	@Override	protected String doInBackground( CashRegisterSale... records)
	{
		List<Sepet> sepetList = records[ 0].getSepetList();
		Belge belge = records[ 0].getBelge();
		List<Odeme> odemeler = records[ 0].getOdemeler();

		HuginDocument huginDocument = new HuginDocument();
		List<Adjustment> headerAdjustsment = new ArrayList<>();
		List<HuginItem> fisKalemleri = new ArrayList<>();
		List<PaymentInfo> creditPayments = new ArrayList<>();
		List<PaymentInfo> cashPayments = new ArrayList<>();
		List<PaymentInfo> checkPayments = new ArrayList<>();
		List<String> footerNotes = new ArrayList<>();

		double totalAmount = 0;

		boolean hasCreditCardSale = false;
		boolean hasTicketSale = false;

		KdvDepartman kdvDepartman = new KdvDepartman( mContext);

		ListUtils<KdvDepartman> kdvListUtils = new ListUtils<>( kdvDepartman.list());

		for (Sepet sepet : sepetList)
		{
			// Lines with status SP_IPTAL are left out of both the receipt and totalAmount.
			if( sepet.sp_durum == Sepet.SP_IPTAL)
				continue;

			// Example with sp_fiyat 10, bl_kur 1, sp_kdv 18 and sp_adet 3: netAmount, sent as the
			// unit Price, is 10 * 1 * 118 / 100 = 11.8, and lineAmount is 35.4, so totalAmount
			// grows by Tools.round(35.4).
			double netAmount = Tools.round( sepet.sp_fiyat * belge.bl_kur * (100 + sepet.sp_kdv) / 100, 3);
			double lineAmount = Tools.round( sepet.sp_fiyat * sepet.sp_adet * belge.bl_kur * (100 + sepet.sp_kdv) / 100, 3);
			double rooundedLineAmount = Tools.round( lineAmount);

			totalAmount += rooundedLineAmount;

			HuginItem huginItem = new HuginItem();

			huginItem.Id = 0;
			huginItem.Name = Tools.ingilizcelestir( sepet.sp_uradi);
			huginItem.Quantity = sepet.sp_adet;
			huginItem.Price = netAmount;

			// The department is found by sp_kdv truncated to an int, so 18.5 looks up 18; its
			// number becomes DeptId.
			KdvDepartman departman = kdvListUtils.findObject( "getKdv", (int)sepet.sp_kdv);

			huginItem.DeptId = departman.getNo();
			huginItem.Status = 1;

			// The four discount percentages are applied one after another, not summed: with
			// sp_iskonto 10 and the others 0, lineAmount 35.4 becomes 31.86, so a discount of
			// Tools.round(3.54) is attached to the item and taken off totalAmount.
			double discountedLineAmount = lineAmount * 1 * (100 - sepet.sp_iskonto) / 100 * (100 - sepet.sp_iskonto2) / 100 * (100 - sepet.sp_iskonto3) / 100 * (100 - sepet.sp_iskonto4) / 100;

			if ( lineAmount - discountedLineAmount > 0)
				huginItem.Adj = new Adjustment( AdjustmentType.getType( AdjustmentType.DISCOUNT), Tools.round( lineAmount - discountedLineAmount), 0);

			totalAmount -= Tools.round( lineAmount - discountedLineAmount);

			fisKalemleri.add( huginItem);
		}

		for ( Odeme odeme : odemeler)
		{
			PaymentInfo pi = new PaymentInfo();

			pi.PaidTotal = Tools.round( odeme.getTutar());

			// 0: cash, 1: credit card, 2: check; other types are skipped
			switch ( odeme.getType())
			{
				case 1:
				{
					pi.Type = PaymentType.getType( PaymentType.CREDIT);
					creditPayments.add( pi);
					hasCreditCardSale = true;
					break;
				}

				case 2:
				{
					pi.Type = PaymentType.getType( PaymentType.CHECK);

					pi.Index = 1;

					checkPayments.add( pi);

					hasTicketSale = true;

					break;
				}

				case 0:
				{
					pi.Type = PaymentType.getType( PaymentType.CASH);
					cashPayments.add( pi);
					break;
				}
			}
		}

		// No device call happens before this point, so a failure here leaves no receipt to undo;
		// connectionError reads the errorCode that isDeviceAvailable just stored.
		if ( !isDeviceAvailable())
		{
			return connectionError();
		}

		if ( !startSale( hasTicketSale))
		{
			String errorInfo = Utility.GetErrorMessage( mResponse.errorCode);
			return "Hata:" + errorInfo;
		}

		// Without a card payment the document carries an EndOfReceipt that does not close the
		// receipt, plus bl_aciklama as a footer note; with one, neither is set.
		if ( hasCreditCardSale == false)
		{
			EndOfReceipt eor = new EndOfReceipt();
			eor.Barcode = null;
			eor.BarcodeFlag = false;
			eor.CloseReceiptFlag = false;
			huginDocument.EndOfReceiptInfo = eor;

			footerNotes.add( Tools.ingilizcelestir( belge.bl_aciklama));
		}

		// Equals totalAmount * bl_altiskonto / 100: a total of 100 with bl_altiskonto 5 gives a
		// document-level discount of 5, added only when positive.
		double fiscDiscAmount = totalAmount - (((100 - belge.bl_altiskonto) * totalAmount) / 100);

		if ( fiscDiscAmount > 0)
			headerAdjustsment.add( new Adjustment( AdjustmentType.getType( AdjustmentType.DISCOUNT), Tools.round( fiscDiscAmount), 0));

		huginDocument.FiscalItems = fisKalemleri;
		huginDocument.Adjustments = headerAdjustsment;
		// Only the cash payments go into the document; card and check payments are taken
		// separately after the items are sent.
		huginDocument.Payments = cashPayments;
		huginDocument.FooterNotes = footerNotes;

		GsonBuilder gsonBuilder = new GsonBuilder();

		// serializeNulls keeps null fields, such as Barcode or an unset EndOfReceiptInfo, in the
		// JSON instead of dropping them.
		gsonBuilder.serializeNulls();

		Gson gson = gsonBuilder.create();

		String documentJson = gson.toJson( huginDocument);

		if ( !isDeviceAvailable())
		{
			return connectionError();
		}

		if ( !addProductItemsWithJson( documentJson))
		{
			String errorInfo = Utility.GetErrorMessage( mResponse.errorCode);

			return "Ürünler yazarkasaya gönderilirken hata oluştu. " + errorInfo;
		}

		if ( !isDeviceAvailable())
		{
			return connectionError();
		}

		// Each card amount is authorised in turn; a refusal has already voided the receipt inside
		// cardQuery, so the loop returns at once.
		if ( hasCreditCardSale == true)
		{
			Iterator<PaymentInfo> paymentInfoIterator = creditPayments.iterator();

			while ( paymentInfoIterator.hasNext())
			{
				if ( !cardQuery( paymentInfoIterator.next().PaidTotal))
					return "Kredi kartı ödemesi alınamadı fiş iptal edildi.";
			}
		}

		if ( !isDeviceAvailable())
		{
			return connectionError();
		}

		if ( hasTicketSale)
		{
			Iterator<PaymentInfo> paymentInfoIterator = checkPayments.iterator();

			while (paymentInfoIterator.hasNext())
			{
				if ( !ticketQuery( paymentInfoIterator.next()))
					return "Yemek çeki ödemesi alınamadı fiş iptal edildi";
			}
		}

		if ( !closeSales())
		{
			return Utility.GetErrorMessage( mResponse.errorCode);
		}
		else
		{
			return null;
		}
	}

	private String connectionError()
	{
		String errorInfo = Utility.GetErrorMessage( mResponse.errorCode);

		return "Bağlantı yok. " + errorInfo;
	}

	private boolean addProductItemsWithJson( String json)
	{
		mResponse = new CPResponse( mHuginPrinter.PrintJSONDocumentDeptOnly( json));

		return mResponse.errorCode == 0;
	}

	public boolean cardQuery( Number totalAmount)
	{
		CPResponse response = new CPResponse( mHuginPrinter.GetEFTAuthorisation( totalAmount.doubleValue(), 0, ""));

		// The request is repeated for as long as the device answers with code 8, with no limit or
		// delay, and any other non-zero code voids the receipt. This reply stays local and does
		// not update mResponse.
		while ( response.errorCode == 8)
			response = new CPResponse( mHuginPrinter.GetEFTAuthorisation( totalAmount.doubleValue(), 0, ""));

		if ( response.errorCode != 0)
			voidSales();

		return response.errorCode == 0;
	}

	private boolean ticketQuery( PaymentInfo pi)
	{
		mResponse = new CPResponse(mHuginPrinter.PrintPayment( pi.Type, pi.Index, pi.PaidTotal));

		while ( mResponse.errorCode == 8)
			mResponse = new CPResponse( mHuginPrinter.PrintPayment( pi.Type, pi.Index, pi.PaidTotal));

		if ( mResponse.errorCode != 0)
			voidSales();

		return mResponse.errorCode == 0;
	}

	private boolean startSale( boolean noFManualDataEntry)
	{
		try
		{
			// If the first header attempt fails, any receipt left open is closed and then voided
			// before one retry, whose result decides the return value. An exception, such as a
			// non-numeric code in a reply, gives false.
			if ( noFManualDataEntry == false)
			{
				mResponse = printDocumentHeader();

				if ( mResponse.errorCode != 0)
				{
					closeSales();
					voidSales();

					mResponse = printDocumentHeader();

					return mResponse.errorCode == 0;
				}
			}
			else
			{
				mResponse = new CPResponse( mHuginPrinter.PrintFoodDocumentHeader());

				if ( mResponse.errorCode != 0)
				{
					closeSales();
					voidSales();

					mResponse = new CPResponse( mHuginPrinter.PrintFoodDocumentHeader());

					return mResponse.errorCode == 0;
				}
			}

			return true;
		}
		catch ( Exception ex)
		{
			ex.printStackTrace();

			return false;
		}
	}

	private CPResponse printDocumentHeader()
	{
		return new CPResponse( mHuginPrinter.PrintDocumentHeader());
	}

	private boolean closeSales()
	{
		mResponse = new CPResponse( mHuginPrinter.CloseReceipt( false));

		return mResponse.errorCode == 0;
	}

	private boolean voidSales()
	{
		String response = mHuginPrinter.VoidReceipt();

		return getErrorCode( response) == 1;
	}

	public boolean isDeviceAvailable()
	{
		mResponse = new CPResponse( mHuginPrinter.CheckPrinterStatus());

		return mResponse.errorCode == 0;
	}

	class CPResponse
	{
		private int			errorCode;
		private int			statusCode;
		private int			paramIndex = 0;
		private List<String>	paramList = null;

		public CPResponse( String response)
		{
			// The reply is split on the pipe character: field 0 is errorCode, field 1 is
			// statusCode, and later fields go to paramList, with empty ones stored as null. For
			// example, "0|2|a||b" gives errorCode 0, statusCode 2 and params a, null, b. A null or
			// empty reply leaves errorCode at 0.
			paramIndex = 0;

			if ( response != null && response.isEmpty() == false)
			{
				List<String> splitList = Arrays.asList( response.split( "\\|", 0));

				if ( splitList.size() > 2)
					paramList = new ArrayList<>();

				int index = 0;
				for ( String param : splitList)
				{
					if ( param == null || param.isEmpty())
					{
						if ( index > 1)
							paramList.add( null);
					}
					else
					{
						if ( index == 0)
							errorCode = Integer.valueOf( param);
						else if ( index == 1)
							statusCode = Integer.valueOf( param);
						else
							paramList.add( param);
					}

					index++;
				}
			}
		}

		public String GetNextParam()
		{
			if ( paramList != null )
			{
				if ( paramIndex >= paramList.size())
					return null;
				else
				{
					String result = paramList.get( paramIndex);
					paramIndex++;

					return result;
				}
			}
			else
				return null;
		}
	}

	private static int getErrorCode( String response)
	{
		String[] responseValues = response.split("\\|", 0);
		int errorCode;

		if ( responseValues.length >= 2)
		{
			errorCode = Integer.parseInt( responseValues[ 0]);
		}
		else
			// Response has no error code field
			errorCode = 6;

		return errorCode;
	}

	@Override	protected void onPostExecute( String error)
	{
		Log.d( TAG, "onPostExecute");

		// The sale listener must be set before execute; a non-null result is treated as an error
		// message.
		if ( error != null)
			mSaleListener.onSaleError( error);
		else
			mSaleListener.onSaleComplete();

		super.onPostExecute( error);
	}

	@Override	protected String getProgressMessage()
	{
		return "Satış yapılıyor...";
	}
}
