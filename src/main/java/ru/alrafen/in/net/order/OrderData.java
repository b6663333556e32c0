/*
 * Models the JSON body of an order: session sid and stamp, basket items with count and unit id,
 * template fields with id and value, and the optional check and payid used for card payment.
 * getJsonString serializes the whole object with Gson. Gson skips null fields by default, so check
 * and payid appear only when they are set.
 */
package ru.alrafen.in.net.order;

import com.google.gson.Gson;

public class OrderData {
    private String sid;
    private String stamp;
    private Integer check;
    private String payid;
    private Item[] items;
    private OrderField[] fields;

    public OrderData(String sid, String stamp){
        this.sid = sid;
        this.stamp = stamp;
    }

    public void setCheck(Integer check) {
		this.check = check;
	}
	
    public void setPayid(String payid) {
		this.payid = payid;
	}

	public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public OrderField[] getFields() {
        return fields;
    }

    public void setFields(OrderField[] fields) {
        this.fields = fields;
    }

    public String getSid() {
        return sid;
    }

    public String getStamp() {
        return stamp;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }



    /**
     * A non-static inner class, so each instance is created from an OrderData, as orderData.new
     * Item() in OrderTask.
     */
    public class Item {
        private int count;
        private int unit_id;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getUnit_id() {
            return unit_id;
        }

        public void setUnit_id(int unit_id) {
            this.unit_id = unit_id;
        }
    }

    public class OrderField {
        private int id;
        /**
         * Declared as Object so a field can hold a template name string or any other map value;
         * Gson writes it by its runtime type.
         */
        private Object value;
        public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
		
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}
        
        
    }

}
