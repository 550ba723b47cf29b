CREATE TABLE IF NOT EXISTS out_admission (
    outpatient_no VARCHAR(64) PRIMARY KEY,
    phone VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS out_prescription (
    prescription_no VARCHAR(64) PRIMARY KEY,
    outpatient_no VARCHAR(64) NOT NULL,
    outbound_warehouse VARCHAR(64),
    patient_source VARCHAR(64),
    patient_name VARCHAR(64),
    sex VARCHAR(8),
    age INT,
    print_count INT NOT NULL DEFAULT 0,
    INDEX idx_outpatient_no (outpatient_no)
);
CREATE TABLE IF NOT EXISTS out_prescription_drug (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    prescription_no VARCHAR(64) NOT NULL,
    drug_name VARCHAR(128),
    manufacturer VARCHAR(128),
    frequency VARCHAR(64),
    single_dose VARCHAR(32),
    dose_unit VARCHAR(16),
    drug_usage VARCHAR(64),
    specification VARCHAR(128),
    quantity INT,
    quantity_unit VARCHAR(16),
    drug_price_amount DECIMAL(12, 4),
    total_drug_amount DECIMAL(12, 2),
    INDEX idx_prescription_no (prescription_no)
);
