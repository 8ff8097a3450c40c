/*
 * Holds one camera record as plain public fields; the constructor sets four of them, while alarms
 * and unread start at zero.
 */
package com.solbevex.camera;

public class CameraBean {
		public CameraBean(int obj_id, String obj_name, String obj_allid,
				int obj_state) {
			super();
			this.obj_id = obj_id;
			this.obj_name = obj_name;
			this.obj_allid = obj_allid;
			this.obj_state = obj_state;
		}

		public int obj_id;
		public String obj_name;
		public String obj_allid;
		public String obj_time;
		public int obj_state;
		public int alarms = 0;
		public int unread=0;
		public int type;

		/**
		 * The text is labeled ServerCamInfo and leaves out obj_time and type.
		 */
		@Override
		public String toString() {
			return "ServerCamInfo [ obj_id=" + obj_id + ", obj_name=" + obj_name
					+ ", obj_allid=" + obj_allid + ", obj_state=" + obj_state
					+ ", alarms=" + alarms + ", unread=" + unread + "]";
		}
	}
