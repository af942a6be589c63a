/*
 * Sets the message sound for the request's SIM through the RingtoneManagerWrapper singleton,
 * marking the result with success type 2 on success.
 */
package com.soldaren.core.ringtone;

class MessageRingTask extends RingtoneTask {
	@Override
	protected boolean setRingtone(RingtoneRequest request, RingtoneResult result) {
		boolean success = RingtoneManagerWrapper.getInstance().setMessageRingUri(request.getSimId(), request.getContext(),
				request.getUri(), request.getPath(), request.getTitle());
		if (success) {
			result.setSuccessType(2);
		}
		return success;
	}
}
