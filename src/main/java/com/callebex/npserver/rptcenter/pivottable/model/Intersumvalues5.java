/*
 * Holds five data-area rows, one for each summary kind in sumnames (sum, avg, max, min, ct), each
 * sized to the model's datacols count when built. The no-argument constructor leaves all five
 * slots null.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import java.io.Serializable;

//内部交叉区域汇总(5类汇总值sum,avg,max,min,ct)
public class Intersumvalues5 implements Serializable {
	static String[] sumnames = new String[5];
	static{
		sumnames[0]="sum";
		sumnames[1]="avg";
		sumnames[2]="max";
		sumnames[3]="min";
		sumnames[4]="ct";
	}
	
	Areadatavalues [] datavalues = new Areadatavalues[sumnames.length];
	
	
	public Intersumvalues5() {}
	
	public Intersumvalues5(Pivottablemodel pivotmodel){
		for(int i=0;i<sumnames.length;i++){
			datavalues[i] = createValues(pivotmodel);
		}
	}
	
	Areadatavalues createValues(Pivottablemodel pivottablemodel){
		return new Areadatavalues(pivottablemodel.datacols.size());
	}
}
