/*
 * Plan card with one minute gauge. The quota in seconds is integer-divided by 60 to give the gauge
 * limit, so 150 s gives 2 minutes. The gauge is added before the shared labels and button so that
 * they draw over it.
 */
package ir.solveno.dictation.ui.planpackage;

import ir.solveno.dictation.database.DefaultPlan;

public class PackageWithOneGauge extends Package
{
	private CustomGauge gaugeMinute;

	public PackageWithOneGauge(DefaultPlan plan)
	{
		super(plan);
		setConfiguration(plan.getQuota_sec()/60);
		getChildren().addAll(gaugeMinute, name, description, usingStatus, goldenLabel, descriptionButton);
	}

	private void setConfiguration(int limitMin)
	{
		this.gaugeMinute = new CustomGauge(this, String.valueOf(limitMin), "دقیقه");
		setLeftAnchor(gaugeMinute, 65.0);
		description.setWrapText(true);
	}

	public CustomGauge getGaugeMinute() {
		return gaugeMinute;
	}
}
