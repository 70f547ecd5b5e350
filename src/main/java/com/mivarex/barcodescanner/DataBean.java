/*
 * Holds one scanned item's code, name, unit price and quantity, and setCount keeps itemTotal equal
 * to price times count.
 */
package com.mivarex.barcodescanner;

public class DataBean{

    private  String itemCode;
    private float price = 0f;
    private String itemName = null;
    private  int count = 0 ;
    private float itemTotal = 0f ;

    public DataBean(String itemCode, String price, String itemName){
        this.itemCode = itemCode ;
        // Throws NumberFormatException for text that is not a number.
        this.price = Float.parseFloat(price) ;
        this.itemName = itemName ;
    }
    public String getCode(){
        return this.itemCode ;
    }

    public float getPrice(){
        return this.price ;
    }
    public String getItemName(){
        return itemName ;
    }

    public int getCount() {
        return count;
    }

    public float getItemTotal() {
        return itemTotal;
    }

    public void setCount(int count) {
        this.count = count;
        // Example: price 2.5 with count 3 gives itemTotal 7.5.
        setItemTotal(getPrice()*count);
    }

    /**
     * A direct call leaves itemTotal apart from price times count until the next setCount.
     */
    public void setItemTotal(float itemTotal) {
        this.itemTotal = itemTotal;
    }

    @Override
    public String toString() {
        return itemCode +" "+count+" "+price+" "+itemName ;
    }
}
