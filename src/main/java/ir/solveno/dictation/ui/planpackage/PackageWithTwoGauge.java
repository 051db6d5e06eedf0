/*
 * Plan card with a day gauge and a minute gauge. Expiry hours are integer-divided by 24 and quota
 * seconds by 60, so 50 hours gives 2 days and 150 s gives 2 minutes.
 */
package ir.solveno.dictation.ui.planpackage;

import ir.solveno.dictation.database.DefaultPlan;

public class PackageWithTwoGauge extends Package
{
	private CustomGauge gaugeDay;
	private CustomGauge gaugeMinute;

	public PackageWithTwoGauge(DefaultPlan plan)
	{
		super(plan);
		setConfiguration(plan.getExpire_at_hours()/24 , plan.getQuota_sec()/60);
		getChildren().addAll(gaugeMinute, gaugeDay, name, description, usingStatus, goldenLabel, descriptionButton);
		// In this layout the golden label moves from 73 down to 83.
		goldenLabel.setLayoutY(goldenLabel.getLayoutY()+10);
	}

	/**
	 * Calling this again replaces both gauge fields with new gauges, which are not added to the
	 * children.
	 */
	public void setConfiguration(int limitDay, int limitMin)
	{
		gaugeDay = new CustomGauge(this, String.valueOf(limitDay), "روز");
		gaugeMinute = new CustomGauge(this, String.valueOf(limitMin), "دقیقه");
		setLeftAnchor(gaugeMinute, 145.0);
		setLeftAnchor(gaugeDay, 55.0);
	}

	public CustomGauge getGaugeMinute() {
		return gaugeMinute;
	}

	public CustomGauge getGaugeDay() {
		return gaugeDay;
	}
}
