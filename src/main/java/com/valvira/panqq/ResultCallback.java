package com.valvira.panqq;

/**
 * Forwards each result to owner, tagged with this callback's key.
 */
class ResultCallback implements ResultListener<String> {
		final ListenerHub owner;
		final String key;

		ResultCallback(ListenerHub hub,String key){
			this.owner = hub;
			this.key = key;
		}

		@Override
		public void onResult(String result) {
			owner.deliverResult(result,key);
		}
}
