/*
 * Sets the call ringtone for the request's SIM through the RingtoneManagerWrapper singleton,
 * marking the result with success type 1 on success.
 */
package com.soldaren.core.ringtone;

class PhoneRingTask extends RingtoneTask {
	@Override
	protected boolean setRingtone(RingtoneRequest request, RingtoneResult result) {
		boolean success = RingtoneManagerWrapper.getInstance().setRingtoneUri(request.getSimId(), request.getContext(),
				request.getUri(), request.getPath(), request.getTitle());
		if (success) {
			result.setSuccessType(1);
		}
		return success;
	}
}
