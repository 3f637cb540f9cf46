/*
 * Runs the scan loop on the thread that owns this handler. The constructor starts a DecodeThread
 * and the camera preview, then asks the camera for one preview frame for the decode thread and for
 * an autofocus callback back here. A failed decode sets PREVIEW and requests the next frame at
 * once. A success sets SUCCESS and hands the Result to the activity, so no frame is requested
 * until a restartPreview message arrives. quitSynchronously sets DONE and stops both the preview
 * and the decode thread.
 */
package com.alreza.common.zxing.decode;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.alreza.common.R;
import com.alreza.common.zxing.CaptureActivity;
import com.alreza.common.zxing.camera.CameraManager;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler
{


	private enum State
	{
		PREVIEW, SUCCESS, DONE
	}

	private State state;

	DecodeThread decodeThread = null;
	CaptureActivity activity = null;

	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet)
	{
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
		decodeThread.start();
		// SUCCESS is set first because restartPreviewAndDecode acts only from that state; starting
		// in any other state would skip the first frame request.
		state = State.SUCCESS;

		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message)
	{
		if (message.what == R.id.autoFocus)
		{
			// Autofocus is re-armed only while scanning, so after a success or shutdown the
			// callback is dropped and the cycle stops.
			if (state == State.PREVIEW)
			{
				CameraManager.get().requestAutoFocus(this, R.id.autoFocus);
			}
		}
		else if (message.what == R.id.restartPreview)
		{
			restartPreviewAndDecode();
		}
		else if (message.what == R.id.decodeSucceeded)
		{
			state = State.SUCCESS;
			activity.handleResult((Result) message.obj);
		}
		else if (message.what == R.id.decodeFailed)
		{
			// We're decoding as fast as possible, so when one decode fails,
			// start another.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
		}

	}

	/**
	 * DONE is set first so that restartPreviewAndDecode ignores any later restart, and join waits
	 * for the decode thread to end before queued messages are removed.
	 */
	public void quitSynchronously()
	{
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.getHandler().getLooper().quit();
		try
		{
			decodeThread.join();
		}
		catch (InterruptedException e)
		{
			// Catching InterruptedException clears the interrupt flag, so it is set again for
			// callers.
			Thread.currentThread().interrupt();
		}
		// Removes results and focus callbacks that were queued before the thread stopped, so none
		// reach the activity afterwards.
		removeMessages(R.id.decodeSucceeded);
		removeMessages(R.id.decodeFailed);
		removeMessages(R.id.decode);
		removeMessages(R.id.autoFocus);
	}

	private void restartPreviewAndDecode()
	{
		// The guard makes repeated restart requests no-ops while a frame request is already in
		// flight.
		if (state == State.SUCCESS)
		{
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.autoFocus);
		}
	}

}
