package velnerel.lib;

/**
 * One-shot result of an asynchronous job (ad shown, signed out, popup answered).
 */
public interface SimpleCallBack
{
	void onResult(boolean bResult);
}
